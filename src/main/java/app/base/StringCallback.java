/*
 * Callback that receives one string value through onValue.
 */
package app.base;

public interface StringCallback
{
  void onValue(String paramString);
}
