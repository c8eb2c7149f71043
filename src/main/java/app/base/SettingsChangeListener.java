/*
 * Shared preference listener that hands every new value to SettingsFragment.storeBooleanSetting
 * and returns true, so the preference always keeps the change.
 */
package app.base;

import androidx.preference.Preference;

public final class SettingsChangeListener
  implements Preference.OnPreferenceChangeListener
{
  public static final SettingsChangeListener instance=new SettingsChangeListener();
  
  private SettingsChangeListener()
  {
  }
  
  @Override
  public final boolean onPreferenceChange(Preference preference, Object newValue)
  {
    SettingsFragment.storeBooleanSetting(preference, newValue);
    return true;
  }
}
