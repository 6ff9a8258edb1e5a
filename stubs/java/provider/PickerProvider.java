// Stand-in for a Matisse-style photo picker (not served), under the names the project calls:
// where camera photos go, as the FileProvider authority that shares them.
package provider;

public class PickerProvider {
    public final boolean isPublic;
    public final String authority;

    public PickerProvider(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
