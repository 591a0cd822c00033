package com.caltavia.ttplugins;

public final class R {
  private R() {
  }

  public static final class string {
    public static int admob_app_id = 2131886118;
    public static int client_id = 2131886212;
    public static int default_web_client_id = 2131886243;
    public static int firebase_database_url = 2131886333;
    public static int gcm_defaultSenderId = 2131886335;
    public static int google_api_key = 2131886336;
    public static int google_app_id = 2131886337;
    public static int google_crash_reporting_api_key = 2131886338;
    public static int google_storage_bucket = 2131886339;
    public static int project_id = 2131886546;

    private string() {
    }
  }
}
