/*
 * Binds the set-password layout, whose root is a coordinator layout holding a toolbar, three text
 * fields with their input layouts and a turn-on button. Eight ids map to slots 1 to 8, the views
 * go to the superclass, and the binding attaches itself to the root. Having no variables, its only
 * state is a dirty flag that invalidateAll sets and executeBindings clears.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.tordevia.swiss.securium.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class SetPasswordBindingImpl extends SetPasswordBindingBase  {

    /**
     * Slot 0 is kept for the root coordinator layout, which has no entry here.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.passwordTextInputLayout, 2);
        sViewsWithIds.put(R.id.passwordEditText, 3);
        sViewsWithIds.put(R.id.confirmTextInputLayout, 4);
        sViewsWithIds.put(R.id.confirmEditText, 5);
        sViewsWithIds.put(R.id.hintTextInputLayout, 6);
        sViewsWithIds.put(R.id.hintEditText, 7);
        sViewsWithIds.put(R.id.turnOnButton, 8);
    }
    public long mDirtyFlags = -1L;
    // views
    public final CoordinatorLayout coordinatorLayout;

    public SetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root plus the eight ids above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private SetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass's parameter order, with the confirm field first and the
        // turn-on button last, so each cast must match its slot: the toolbar is 1 and the button
        // 8.
        super(bindingComponent, root, 0
            , (TextInputEditText) bindings[5]
            , (TextInputLayout) bindings[4]
            , (TextInputEditText) bindings[7]
            , (TextInputLayout) bindings[6]
            , (TextInputEditText) bindings[3]
            , (TextInputLayout) bindings[2]
            , (Toolbar) bindings[1]
            , (MaterialButton) bindings[8]
            );
        // initialize components
        this.coordinatorLayout = (CoordinatorLayout) bindings[0];
        this.coordinatorLayout.setTag(null);

        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Runs last so that the rebind is requested only after every view field is set.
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
