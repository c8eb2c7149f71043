package app.base;

import android.os.Bundle;

import app.presence.ActivityStack;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import q.c.a0.c;

public class DisposingFragment
  extends PresenterFragment
{
  public final List<c> disposables = new LinkedList();
  public Bundle mutableArguments;
  
  /**
   * Created lazily, so this never returns null, even after a restore found nothing.
   */
  public Bundle getMutableArguments()
  {
    if (mutableArguments == null) {
      mutableArguments = new Bundle();
    }
    return mutableArguments;
  }
  
  /**
   * With saved state, the bundle under "mutable_arguments" replaces the field, possibly with null;
   * otherwise f_3 is used.
   */
  public void b(Bundle paramBundle)
  {
    if (paramBundle != null) {
      mutableArguments = paramBundle.getBundle("mutable_arguments");
    } else {
      mutableArguments = f_3;
    }
    super.b(paramBundle);
  }
  
  /**
   * Written only when non-null.
   */
  public void d(Bundle paramBundle)
  {
    super.d(paramBundle);
    if (mutableArguments != null) {
      paramBundle.putBundle("mutable_arguments", mutableArguments);
    }
  }
  
  /**
   * Each push here must be matched by the pop in x0.
   */
  public void w0()
  {
    ActivityStack activityStack = ActivityStack.INSTANCE;
    Class fragmentClass = getClass();
    if (activityStack.stack == null) {
      activityStack.stack = new Stack<>();
    }
    activityStack.stack.push(fragmentClass);
    super.w0();
  }
  
  public void x0()
  {
    ActivityStack.INSTANCE.pop();
    super.x0();
    // Disposables are released after super.x0(), and the list is cleared so later additions start
    // fresh.
    Object localObject = disposables.iterator();
    while (((Iterator)localObject).hasNext()) {
      ((c)((Iterator)localObject).next()).dispose();
    }
    disposables.clear();
  }
}
