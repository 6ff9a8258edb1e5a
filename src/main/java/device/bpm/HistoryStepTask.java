/*
 * Posted after a write, it advances HistoryDeviceManager to its next queued step when run.
 */
package device.bpm;

class HistoryStepTask implements Runnable {

    final HistoryDeviceManager manager;

    HistoryStepTask(HistoryDeviceManager m) {
        this.manager = m;
    }

    @Override
    public void run() {
        manager.dispatchAction(manager.nextAction());
    }
}
