/*
 * A Runnable that passes its CommandQueue to CommandQueue.processQueue only when the queue's
 * pending collection exists and is non-empty; otherwise run does nothing.
 */
package app.ble.util;

class QueueRunner implements Runnable {

    final CommandQueue queue;

    QueueRunner(CommandQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {

        if (queue.pending == null || queue.pending.size() == 0) {
            return;
        }

        CommandQueue.processQueue(queue);
    }

}
