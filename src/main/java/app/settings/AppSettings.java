/*
 * Hands out one lazily created shared instance whose enabled flag starts true and is only read
 * through isEnabled.
 */
package app.settings;

public class AppSettings {
    private static AppSettings instance;

    private boolean enabled = true;

    private boolean ready = false;


    private AppSettings(){

    }


    public static AppSettings getInstance(){
        if(instance == null){
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isEnabled(){
        return enabled;
    }

}
