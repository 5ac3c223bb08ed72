package com.weldanor.libdrawing;

public final class R {
  private R() {}

  public static final class id {
    public static final int activity_main = 2131361870;

    public static final int paintView = 2131362829;

    public static final int saveBitmap = 2131363111;

    private id() {}
  }

  public static final class layout {
    public static final int paint_view = 2131558626;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131951728;

    private string() {}
  }
}
