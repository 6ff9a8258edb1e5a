/*
 * One callback reporting an action, its title, success flag and Result.
 */
package app.ble.util;

import app.ble.Result;

public interface Callback2 {

    void onResult(String action, String title, boolean success, Result result) ;

}
