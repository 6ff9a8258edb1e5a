package app.exception;

/**
 * Description: 当类成员变量或者方法不存在时抛出该异常。
 */

public class NoSuchMemberException extends RuntimeException {
    /*
     * 构建异常
     */
    public NoSuchMemberException(String message) {
        // Unchecked, so methods that throw it need not declare it.
        super(message);
    }

    /*
     * 返回跑出异常变量的信息
     */
    public static String fieldMessage(String className, String fieldName) {
        // For example, fieldMessage("Foo", "bar") gives "The bar field in Foo class is necessary
        // which does not exist."
        return "The " + fieldName + " field in " + className + " class is necessary which does not exist.";
    }

    /*
     * 返回跑出异常方法的信息
     */
    public static String methodMessage(String className, String methodName) {
        return "The " + methodName + " method in " + className + " class is necessary which does not exist.";
    }

    /**
     * Constructs a new {@code NoSuchMemberException} with the current stack
     * trace,the specified detail message and the specified cause.
     *
     * @param detailMessage The detail message for this exception.
     * @param throwable     The cause of this exception
     */
    public NoSuchMemberException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
