package androidx.databinding;

/**
 * The binding component of the app. No layout uses an instance binding adapter, so it declares no
 * getter.
 */
public interface DataBindingComponent {
}
