package app.base;

import q.c.b0.e;

public final class ErrorConsumer
  implements e
{
  public static final ErrorConsumer instance = new ErrorConsumer();
  
  private ErrorConsumer()
  {
  }
  
  @Override
  public final void accept(Object paramObject)
  {
    // A non-Throwable argument throws ClassCastException; otherwise the value is dropped.
    Throwable temp=(Throwable)paramObject;
  }
}
