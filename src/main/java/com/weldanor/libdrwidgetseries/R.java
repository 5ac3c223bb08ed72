package com.weldanor.libdrwidgetseries;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_aktualizuj = 2131232410;

    public static final int objasnienia = 2131232591;

    public static final int pobierz_opisy = 2131232598;

    public static final int polecane = 2131232599;

    public static final int r_drwidget_icd10_icon = 2131232607;

    public static final int r_icd9_icon = 2131232610;

    public static final int r_interakcje_icon = 2131232611;

    public static final int r_lep_icon = 2131232612;

    public static final int r_nis_icon = 2131232613;

    public static final int r_pes_icon = 2131232615;

    public static final int rr = 2131232620;

    public static final int tlo_ustawien = 2131232712;

    private drawable() {}
  }

  public static final class id {
    public static final int appNameAndVersion = 2131361930;

    public static final int bAbout = 2131361949;

    public static final int bDescr = 2131361951;

    public static final int bDoUpdate = 2131361952;

    public static final int bExplains = 2131361953;

    public static final int bHelp = 2131361954;

    public static final int bInfo = 2131361955;

    public static final int bLicense = 2131361956;

    public static final int bRate = 2131361957;

    public static final int bRecommended = 2131361958;

    public static final int dbText = 2131362123;

    public static final int dbTitle = 2131362124;

    public static final int extraText = 2131362322;

    public static final int ivIcon = 2131362497;

    public static final int refText = 2131363001;

    public static final int refTitle = 2131363002;

    public static final int tvCaption = 2131363442;

    public static final int tvNameApp = 2131363443;

    private id() {}
  }

  public static final class layout {
    public static final int f_about_drwidget_section_new = 2131558516;

    public static final int recommended_item = 2131558661;

    private layout() {}
  }

  public static final class string {
    public static final int app_name = 2131951728;

    private string() {}
  }
}
