package app.callback;

/**
 * データ結果通知
 */
public interface DataCallback {
    /**
     * 接収データ
     *
     * @param type データタイプ
     * @param data データ本体
     */
    void onDataReceived(int type, byte[] data);
}
