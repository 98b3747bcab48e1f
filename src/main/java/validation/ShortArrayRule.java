/*
 * Rejects empty short arrays. load formats the failure message from the constraint and key into
 * value, and isValid checks only the length.
 */
package validation;

import constraints.NonEmptyConstraint;
import messages.ConstraintMessages;
import validator.FieldValidator;

public class ShortArrayRule implements FieldValidator<NonEmptyConstraint, short[]> {

    /**
     * Holds null until load runs.
     */
    public String value;

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public void load(String key, NonEmptyConstraint s) {
        this.value = ConstraintMessages.format(s, key);
    }

    // A null array passes; an empty one fails.
    @Override
    public boolean isValid(short[] value) {
        boolean result = true;
        if (value != null) {
            if (value.length <= 0) {
                result = false;
            }
        }
        return result;
    }
}
