package com.zalvovan.ma9ma9m.resources;

public final class R {
  private R() {}

  public static final class style {
    private style() {}

    public static final int AppTheme = 2131427328;
    public static final int CutOutTheme = 2131427330;
    public static final int HangameTheme = 2131427331;
  }

  public static final class string {
    private string() {}

    public static final int GOOGLE_CLIENT_ID = 2131361792;
    public static final int GOOGLE_CLIENT_SECRET = 2131361793;
    public static final int app_name = 2131361797;
    public static final int default_web_client_id = 2131361824;
    public static final int facebook_app_id = 2131361825;
    public static final int fb_login_protocol_scheme = 2131361826;
    public static final int firebase_database_url = 2131361828;
    public static final int gcm_defaultSenderId = 2131361830;
    public static final int gms_app_id = 2131361831;
    public static final int google_api_key = 2131361832;
    public static final int google_app_id = 2131361833;
    public static final int google_crash_reporting_api_key = 2131361834;
    public static final int google_storage_bucket = 2131361835;
    public static final int hangameClientId = 2131361836;
    public static final int hangameClientSecret = 2131361837;
    public static final int hangameServer = 2131361838;
    public static final int hangameServer_alpha = 2131361839;
    public static final int project_id = 2131361904;
  }

  public static final class layout {
    private layout() {}

    public static final int hangame_activity = 2131230720;
  }

  public static final class id {
    private id() {}

    public static final int hangame_content = 2131099667;
    public static final int hangame_header_backbutton = 2131099668;
    public static final int hangame_header_title = 2131099669;
    public static final int hangame_webview = 2131099670;
  }

  public static final class drawable {
    private drawable() {}

    public static final int hangame_backbutton = 2131034133;
    public static final int hangame_backbutton_drawable = 2131034134;
    public static final int hangame_backbutton_pressed = 2131034135;
    public static final int hangame_header_background = 2131034136;
  }

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 2131558400;

    public static final int nmconfiguration = 2131558401;

    public static final int nmplugin = 2131558402;
  }
}
