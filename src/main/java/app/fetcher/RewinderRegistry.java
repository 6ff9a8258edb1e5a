package app.fetcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the registered {@link DataRewinder.RewinderFactory} for each data class. A registered
 * factory can be replaced by registering a new factory that handles the same class.
 */
public class RewinderRegistry {

  /**
   * Wraps any object in a rewinder that returns it unchanged. Its getDataClass throws, so it must
   * never be passed to register.
   */
  @SuppressWarnings("unchecked")
  private static final DataRewinder.RewinderFactory<?> DEFAULT_FACTORY =
      new DataRewinder.RewinderFactory<Object>() {
        @Override
        public DataRewinder<Object> build(Object data) {
          return new ObjectRewinder(data);
        }

        @Override
        public Class<Object> getDataClass() {
          throw new UnsupportedOperationException("Not implemented");
        }
      };

  private final Map<Class<?>, DataRewinder.RewinderFactory<?>> factories = new HashMap<>();

  /**
   * Returns a new {@link DataRewinder} to wrap the given {@code data}.
   *
   * @param data A retrieved data object of some class.
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> DataRewinder<T> build(T data) {
    com.bumptech.glide.util.Preconditions.checkNotNull(data);
    // An exact class match comes first. After that, the first factory for a supertype wins.
    // HashMap order is unspecified, so if several supertypes match, which one is used is not
    // defined.
    DataRewinder.RewinderFactory<?> result = factories.get(data.getClass());
    if (result == null) {
      for (DataRewinder.RewinderFactory<?> possibleResult : factories.values()) {
        if (possibleResult.getDataClass().isAssignableFrom(data.getClass())) {
          result = possibleResult;
          break;
        }
      }
    }

    if (result == null) {
      result = DEFAULT_FACTORY;
    }
    // The cast holds because the chosen factory handles data's class, one of its supertypes, or
    // Object.
    return ((DataRewinder.RewinderFactory<T>) result).build(data);
  }

  /**
   * Registers the factory and replaces any factory that already exists to handle the given class.
   */
  public synchronized void register(DataRewinder.RewinderFactory<?> factory) {
    // Keyed by getDataClass, so registering again for the same class replaces the earlier factory.
    factories.put(factory.getDataClass(), factory);
  }

  private static final class ObjectRewinder implements DataRewinder<Object> {
    private final Object data;

    ObjectRewinder(Object data) {
      this.data = data;
    }

    @Override
    public Object rewindAndGet() {
      return data;
    }

    @Override
    public void cleanup() {
      // Do nothing.
    }
  }
}
