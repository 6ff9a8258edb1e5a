package res.ids;

import com.brirotro.zalnolia.R;

/**
 * The app's name and the strings of the loading dialog and of the network errors.
 */
public final class StringIds {
     /**
      * Fixed integer id; code comparing against it relies on this exact value.
      */
     public static final int appName = 0x7f0f0000;
     public static final int loading = R.string.loading;
     public static final int network_unknow_error = R.string.network_unknow_error;
     public static final int network_bad_hostname = R.string.network_bad_hostname;
     public static final int network_not_avaliable = R.string.network_not_avaliable;
     public static final int network_timeout = R.string.network_timeout;
}
