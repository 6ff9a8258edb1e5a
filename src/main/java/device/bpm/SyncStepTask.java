/*
 * Posted 800 ms after a setup write, it moves SyncDeviceManager to its next queued step.
 */
package device.bpm;

class SyncStepTask implements Runnable {

    final SyncDeviceManager manager;

    SyncStepTask(SyncDeviceManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        manager.dispatchAction(manager.nextAction());
    }
}
