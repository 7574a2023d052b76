package com.fenrobex.podbay;

public final class R {
    public static final class anim {
        public static final int slide_in_right=0x7f040000;
        public static final int slide_out_left=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int dark_grey=0x7f050000;
        public static final int header=0x7f050001;
    }
    public static final class dimen {
        public static final int header_size=0x7f060000;
        public static final int standard_margin=0x7f060001;
        public static final int image_size=0x7f060002;
    }
    public static final class drawable {
        public static final int back_button=0x7f020000;
        public static final int backbutton=0x7f020001;
        public static final int backbuttonselected=0x7f020002;
        public static final int background=0x7f020003;
        public static final int browse_button=0x7f020004;
        public static final int browsebutton=0x7f020005;
        public static final int browsebutton_selected=0x7f020006;
        public static final int cancel_button=0x7f020007;
        public static final int cancelbutton=0x7f020008;
        public static final int cancelbutton_selected=0x7f020009;
        public static final int close=0x7f02000a;
        public static final int close_button=0x7f02000b;
        public static final int close_selected=0x7f02000c;
        public static final int double_time=0x7f02000d;
        public static final int double_time_button=0x7f02000e;
        public static final int double_time_inactive=0x7f02000f;
        public static final int drawerbg=0x7f020010;
        public static final int home_button=0x7f020011;
        public static final int homebutton=0x7f020012;
        public static final int homebutton_selected=0x7f020013;
        public static final int ic_action_search=0x7f020014;
        public static final int ic_launcher=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int minus_30=0x7f020017;
        public static final int minus_30_button=0x7f020018;
        public static final int minus_30_selected=0x7f020019;
        public static final int navbar_with_shadow=0x7f02001a;
        public static final int navbarbg=0x7f02001b;
        public static final int now_playing=0x7f02001c;
        public static final int now_playing_button=0x7f02001d;
        public static final int now_playing_off=0x7f02001e;
        public static final int now_playing_off_button=0x7f02001f;
        public static final int now_playing_off_selected=0x7f020020;
        public static final int now_playing_selected=0x7f020021;
        public static final int pause=0x7f020022;
        public static final int pause_button=0x7f020023;
        public static final int pause_selected=0x7f020024;
        public static final int placeholder=0x7f020025;
        public static final int play=0x7f020026;
        public static final int play_button=0x7f020027;
        public static final int play_selected=0x7f020028;
        public static final int podcast_button=0x7f020029;
        public static final int podcastbg=0x7f02002a;
        public static final int podcastbg_selected=0x7f02002b;
        public static final int searchbg=0x7f02002c;
        public static final int searching=0x7f02002d;
        public static final int searchingborders=0x7f02002e;
        public static final int seekbar_bg=0x7f02002f;
        public static final int seekbar_progress=0x7f020030;
        public static final int slider_bg=0x7f020031;
        public static final int speaker=0x7f020032;
        public static final int splash=0x7f020033;
        public static final int thumb=0x7f020034;
        public static final int thumb_button=0x7f020035;
        public static final int thumb_selected=0x7f020036;
        public static final int time_and_half=0x7f020037;
        public static final int time_and_half_inactive=0x7f020038;
        public static final int time_half_button=0x7f020039;
        public static final int twitter=0x7f02003a;
        public static final int twitter_button=0x7f02003b;
        public static final int twitter_selected=0x7f02003c;
    }
    public static final class id {
        public static final int chosenArtistText=0x7f0a001a;
        public static final int chosenEpisodeText=0x7f0a0017;
        public static final int chosenGenreText=0x7f0a001c;
        public static final int chosenImage=0x7f0a0019;
        public static final int chosenList=0x7f0a001d;
        public static final int chosenLoadingBorder=0x7f0a0018;
        public static final int chosenLoadingIcon=0x7f0a0016;
        public static final int chosenShowText=0x7f0a001b;
        public static final int defaultBrowseButton=0x7f0a0021;
        public static final int defaultCastButton=0x7f0a0025;
        public static final int defaultCastDesc=0x7f0a0028;
        public static final int defaultCastImage=0x7f0a0026;
        public static final int defaultCastText=0x7f0a0027;
        public static final int defaultList=0x7f0a002b;
        public static final int defaultMainLayout=0x7f0a0022;
        public static final int defaultNowPlayingLayout=0x7f0a0024;
        public static final int defaultNowPlayingText=0x7f0a0023;
        public static final int defaultRecentText=0x7f0a0029;
        public static final int defaultSearchBorder=0x7f0a0020;
        public static final int defaultSearchEdit=0x7f0a001f;
        public static final int defaultSearchIcon=0x7f0a001e;
        public static final int drawerArtistText=0x7f0a0008;
        public static final int drawerCloseButton=0x7f0a0006;
        public static final int drawerCollectionTitle=0x7f0a000a;
        public static final int drawerCurrentText=0x7f0a000e;
        public static final int drawerLayout=0x7f0a0004;
        public static final int drawerMinus30Button=0x7f0a0011;
        public static final int drawerPauseButton=0x7f0a0013;
        public static final int drawerPlaceholderImage=0x7f0a0005;
        public static final int drawerPlayButton=0x7f0a0012;
        public static final int drawerPodcastTitle=0x7f0a000b;
        public static final int drawerSearchBorder=0x7f0a000d;
        public static final int drawerSearchIcon=0x7f0a0009;
        public static final int drawerSeekLayout=0x7f0a0007;
        public static final int drawerSeekbar=0x7f0a000f;
        public static final int drawerTotalText=0x7f0a0010;
        public static final int drawerTwitterButton=0x7f0a000c;
        public static final int itemCastButton=0x7f0a0030;
        public static final int itemCastDesc=0x7f0a0033;
        public static final int itemCastImage=0x7f0a0031;
        public static final int itemCastText=0x7f0a0032;
        public static final int itemChosenButton=0x7f0a0034;
        public static final int itemChosenDesc=0x7f0a0037;
        public static final int itemChosenSpeaker=0x7f0a0035;
        public static final int itemChosenText=0x7f0a0036;
        public static final int itemPodcastButton=0x7f0a0038;
        public static final int itemPodcastImage=0x7f0a0039;
        public static final int itemPodcastText=0x7f0a003a;
        public static final int mainFragment=0x7f0a0003;
        public static final int mainFragmentContainer=0x7f0a0001;
        public static final int mainHomeButton=0x7f0a0014;
        public static final int mainLayout=0x7f0a0000;
        public static final int mainNavbar=0x7f0a0002;
        public static final int mainNowPlayingButton=0x7f0a0015;
        public static final int menu_settings=0x7f0a003b;
        public static final int recentList=0x7f0a002a;
        public static final int topBorderImage=0x7f0a002e;
        public static final int topFragment=0x7f0a002c;
        public static final int topIconImage=0x7f0a002d;
        public static final int topList=0x7f0a002f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int activity_splash=0x7f030001;
        public static final int fragment_chosen=0x7f030002;
        public static final int fragment_default=0x7f030003;
        public static final int fragment_top=0x7f030004;
        public static final int item_cast=0x7f030005;
        public static final int item_chosen=0x7f030006;
        public static final int item_podcast=0x7f030007;
    }
    public static final class menu {
        public static final int activity_splash=0x7f090000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
        public static final int menu_settings=0x7f070002;
        public static final int title_activity_splash=0x7f070003;
        public static final int search=0x7f070004;
        public static final int recent=0x7f070005;
        public static final int now_playing=0x7f070006;
    }
    public static final class style {
        public static final int BaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
