/*
 * Holds a toolbar and a view pager for a layout that shows pages under a toolbar. Subclasses find
 * both views and pass them to the constructor, which stores them in public final fields.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import ch.tordevia.securium.sdk.view.NonSwipeableViewPager;

public abstract class ToolbarPagerBinding extends ViewDataBinding {
    public ToolbarPagerBinding(Object bindingComponent, View root, int localFieldCount
          , Toolbar mboundView1
          , NonSwipeableViewPager mboundView2
    ) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = mboundView1;
        this.viewPager = mboundView2;
    }
    public final Toolbar toolbar;
    public final NonSwipeableViewPager viewPager;
}
