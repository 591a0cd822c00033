package com.caltavia.ttplugins.crossdevicepersistency;

public final class R {
  private R() {
  }

  public static final class color {
    public static int AccentColor = 2131099648;

    public static int ClearedLevelColor = 2131099649;

    public static int LightTextColor = 2131099650;

    public static int StandardTextColor = 2131099654;

    public static int UnclearedLevelColor = 2131099655;

    private color() {
    }
  }

  public static final class style {
    public static int AlertBar = 2131951617;

    public static int AppBaseTheme = 2131951626;

    public static int AppTheme = 2131951627;

    public static int ConflictDisplay = 2131951857;

    public static int GameplayDisplay = 2131951909;

    public static int GameplayLevelText = 2131951910;

    public static int GameplayQuestionText = 2131951911;

    public static int GameplayRatingBar = 2131951912;

    public static int LevelButton = 2131951916;

    public static int LevelRow = 2131951917;

    public static int MainDisplay = 2131951919;

    public static int MainDisplayScrollView = 2131951920;

    public static int MainLayout = 2131951921;

    public static int SignInButton = 2131952032;

    public static int SignInOutBar = 2131952033;

    public static int SignInOutBarBlurb = 2131952034;

    public static int SignOutButton = 2131952035;

    public static int WorldButton = 2131952478;

    public static int WorldDisplay = 2131952479;

    public static int WorldSelectorBar = 2131952480;

    private style() {
    }
  }
}
