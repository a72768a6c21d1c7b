/*
 * Component that returns the value given at construction on every create call, ignoring the
 * container.
 */
package crashlytics;

public final class ConstantComponent implements Component {

    public final Object value;

    public ConstantComponent(Object value) {
        this.value = value;
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        return this.value;
    }
}
