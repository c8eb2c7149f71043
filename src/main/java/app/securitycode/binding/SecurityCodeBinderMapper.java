/*
 * Maps four security-code layout resources to binding classes for Android data binding.
 * LAYOUT_CODES turns a layout resource id into a code from 1 to 4. getDataBinder switches on that
 * code and builds the binding only when the view's tag equals the expected "layout/<name>_0"
 * string, and throws otherwise. getLayoutId goes the other way, from tag to resource id, and
 * collectDependencies adds the base-adapters mapper alongside this one.
 */
package app.securitycode.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import app.ui.binding.ToolbarPagerBindingImpl;
import app.ui.binding.SetPasswordBindingImpl;
import app.ui.binding.ChangePasswordBindingImpl;
import app.ui.binding.PasswordTurnOffBindingImpl;

/**
 * Maps layout ids to their generated binding classes.
 */
public class SecurityCodeBinderMapper extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for a missing key, so 0 means "not one of these layouts", which
   * is why the codes start at 1.
   */
  public static final SparseIntArray LAYOUT_CODES
      = new SparseIntArray(4);

  static {
    LAYOUT_CODES.put(com.tordevia.swiss.securium.R.layout.activity_change_security_code, 1);
    LAYOUT_CODES.put(com.tordevia.swiss.securium.R.layout.activity_turn_on_security_code, 2);
    LAYOUT_CODES.put(com.tordevia.swiss.securium.R.layout.fragment_change_security_code, 3);
    LAYOUT_CODES.put(com.tordevia.swiss.securium.R.layout.fragment_confirm_security_code, 4);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // An unmapped layoutId yields 0, skips the block and returns null.
    int code = LAYOUT_CODES.get(layoutId);
    if (code > 0) {
      Object tag = view.getTag();
      // A mapped layout must carry its tag, so a tagless view is an error rather than a null
      // result.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (code) {
        case 1: {
          // The tag must match exactly, including the _0 suffix; any other tag throws
          // IllegalArgumentException naming the layout.
          if ("layout/activity_change_security_code_0".equals(tag)) {
            return new ToolbarPagerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_security_code is invalid. Received: " + tag);
        }
        case 2: {
          if ("layout/activity_turn_on_security_code_0".equals(tag)) {
            return new SetPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_turn_on_security_code is invalid. Received: " + tag);
        }
        case 3: {
          if ("layout/fragment_change_security_code_0".equals(tag)) {
            return new ChangePasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_security_code is invalid. Received: " + tag);
        }
        case 4: {
          if ("layout/fragment_confirm_security_code_0".equals(tag)) {
            return new PasswordTurnOffBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_confirm_security_code is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int code = LAYOUT_CODES.get(layoutId);
    // For a mapped layout this only checks that the first view has a tag; no multi-view binding is
    // built, so the method returns null either way.
    if (code > 0) {
      Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    // Tags are "layout/<name>_0"; only the layouts mapped above are known.
    if (tag != null && tag.startsWith("layout/") && tag.endsWith("_0")) {
      // Strips 7 leading and 2 trailing characters, so "layout/fragment_change_security_code_0"
      // gives "fragment_change_security_code".
      String name = tag.substring("layout/".length(), tag.length() - 2);
      switch (name) {
        case "activity_change_security_code": return com.tordevia.swiss.securium.R.layout.activity_change_security_code;
        case "activity_turn_on_security_code": return com.tordevia.swiss.securium.R.layout.activity_turn_on_security_code;
        case "fragment_change_security_code": return com.tordevia.swiss.securium.R.layout.fragment_change_security_code;
        case "fragment_confirm_security_code": return com.tordevia.swiss.securium.R.layout.fragment_confirm_security_code;
      }
    }
    // Any other tag, including null or an unknown name, gives 0.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The layouts declare no variables: only BR._all (0) exists.
    return localId == 0 ? "_all" : null;
  }
}
