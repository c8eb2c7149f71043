/*
 * Single shared Rx error handler, used by BasePresenter's subscriptions; each value it receives is
 * cast to Throwable and dropped.
 */
package app.base;

import io.reactivex.functions.Consumer;

public final class ErrorConsumer
  implements Consumer
{
  public static final ErrorConsumer instance = new ErrorConsumer();
  
  private ErrorConsumer()
  {
  }
  
  @Override
  public final void accept(Object paramObject)
  {
    Throwable temp=(Throwable)paramObject;
  }
}
