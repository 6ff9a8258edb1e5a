/*
 * Keeps one shared receiver for temperature and charger readings, created on first use with the
 * application context.
 */
package app.ui;

import android.content.Context;

import app.json.JsonConverter;

import com.brirotro.zalnolia.model.ChargerInfoModel;
import com.brirotro.zalnolia.model.Temperature;

public class ReportManager {
    private static volatile ReportManager instance;
    private Context context;
    private JsonConverter store = new JsonConverter();

    private ReportManager(Context context) {
        this.context = context;
    }
    /**
     * Double-checked locking on a volatile field means the lock is taken only until the instance
     * exists.
     */
    public static ReportManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void onTemperature(Temperature temperature) {

    }

    public void onChargerInfo(ChargerInfoModel chargerInfo) {

    }
}
