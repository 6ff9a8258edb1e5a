package manager;

/*
 * Stand-in for the AOJ device SDK's setting callback (no registry serves that SDK): the outcome
 * of one setting written to a device. Every step is optional.
 */
public abstract class SettingCallback {
    public void onDataUpdate(Object obj) {
    }

    public void onFailure(int errorCode) {
    }

    public void onProgressUpdate(String broadcastId, int progress) {
    }

    public void onStateChanged(String broadcastId, int state, int type) {
    }

    public void onSuccess(String broadcastId) {
    }
}
