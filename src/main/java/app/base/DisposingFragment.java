/*
 * Presenter fragment that adds three things: a mutable argument Bundle that survives state saves,
 * recording of its class on ActivityStack between onStart and onStop, and a list of disposables
 * that is disposed and emptied on each onStop.
 */
package app.base;

import android.os.Bundle;

import app.presence.ActivityStack;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import io.reactivex.disposables.Disposable;

public class DisposingFragment
  extends PresenterFragment
{
  public final List<Disposable> disposables = new LinkedList();
  public Bundle mutableArguments;
  
  public Bundle getMutableArguments()
  {
    if (mutableArguments == null) {
      mutableArguments = new Bundle();
    }
    return mutableArguments;
  }
  
  public void onCreate(Bundle paramBundle)
  {
    // Restores the saved bundle when recreating and otherwise starts from the fragment's
    // arguments; either may be null, which getMutableArguments replaces with an empty Bundle. It
    // is set before super.onCreate, so it is ready while the superclass's onCreate runs.
    if (paramBundle != null) {
      mutableArguments = paramBundle.getBundle("mutable_arguments");
    } else {
      mutableArguments = getArguments();
    }
    super.onCreate(paramBundle);
  }
  
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    if (mutableArguments != null) {
      paramBundle.putBundle("mutable_arguments", mutableArguments);
    }
  }
  
  public void onStart()
  {
    ActivityStack activityStack = ActivityStack.INSTANCE;
    Class fragmentClass = getClass();
    if (activityStack.stack == null) {
      activityStack.stack = new Stack<>();
    }
    activityStack.stack.push(fragmentClass);
    super.onStart();
  }
  
  public void onStop()
  {
    ActivityStack.INSTANCE.pop();
    super.onStop();
    Object localObject = disposables.iterator();
    while (((Iterator)localObject).hasNext()) {
      ((Disposable)((Iterator)localObject).next()).dispose();
    }
    disposables.clear();
  }
}
