// Stand-in for a Matisse-style photo picker (not served), under the names the project calls:
// which media the picker lists.
package picker;

public class PickerMode {
    final String mimePrefix;

    private PickerMode(String mimePrefix) {
        this.mimePrefix = mimePrefix;
    }

    public static PickerMode imageOnly() {
        return new PickerMode("image/");
    }
}
