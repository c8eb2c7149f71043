/*
 * Binds the change-password layout by mapping seven view ids to slots of a binding array, handing
 * the typed views to its superclass and attaching itself to the root view. The layout has no
 * variables, so its dirty flag only records whether a rebind is pending, and executing bindings
 * just clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.databinding.ViewDataBinding;

import com.tordevia.swiss.securium.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ChangePasswordBindingImpl extends ChangePasswordBindingBase  {

    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 is the root scroll
     * view.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.passwordTextInputLayout, 1);
        sViewsWithIds.put(R.id.passwordEditText, 2);
        sViewsWithIds.put(R.id.confirmTextInputLayout, 3);
        sViewsWithIds.put(R.id.confirmEditText, 4);
        sViewsWithIds.put(R.id.hintTextInputLayout, 5);
        sViewsWithIds.put(R.id.hintEditText, 6);
        sViewsWithIds.put(R.id.changeButton, 7);
    }
    /**
     * Starts with every bit set; the constructor narrows it to 1 through invalidateAll.
     */
    public long mDirtyFlags = -1L;
    // views
    public final ScrollView scrollView;

    public ChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Eight slots: the root at 0 plus the seven ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private ChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Views are passed in the superclass's parameter order, not slot order, so each cast must
        // match the slot the table gives that id, such as the change button at 7.
        super(bindingComponent, root, 0
            , (MaterialButton) bindings[7]
            , (TextInputEditText) bindings[4]
            , (TextInputLayout) bindings[3]
            , (TextInputEditText) bindings[6]
            , (TextInputLayout) bindings[5]
            , (TextInputEditText) bindings[2]
            , (TextInputLayout) bindings[1]
            );
        // initialize components
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);

        // Stored under the library's dataBinding key so the binding can be found from the root
        // view later.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction or invalidateAll until executeBindings resets the flags to
            // zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // the layout declares no variables
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
