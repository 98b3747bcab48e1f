/*
 * Stores one row's coefficients in parallel arrays, threaded by next indices into a singly linked
 * list ordered by ascending variable id. add and setVariable walk the list to find an existing
 * entry or the node after which a new one belongs, then claim a slot, growing the arrays when none
 * is free. removeVariable unlinks an entry and marks its slot free with id -1. Every walk is
 * bounded both by the -1 terminator and by size. Insertions raise the variable's usageCount and
 * call addToRow, while removals lower it and call removeFromRow only when reset is true.
 */
package linearsolver;

import java.util.Arrays;

/**
 * Coefficients of a row, kept as a list sorted by variable id and linked through parallel arrays.
 */
public class ArrayLinkedVariables implements LinearRow.RowVariables {
    /**
     * Coefficients whose magnitude is below this, such as 0.0005, count as zero in add: they are
     * never stored, and a sum that lands in this band removes the entry.
     */
    private static float EPSILON = 0.001f;
    private final LinearRow row;
    /**
     * Number of live entries; walks stop after this many steps even if the next chain continues.
     */
    int size = 0;
    private SolverVariable candidate = null;
    protected final VariableCache cache;
    /**
     * Current capacity of the three arrays, doubled each time add or setVariable runs out of free
     * slots.
     */
    private int ROW_SIZE = 8;

    /**
     * Slot-indexed storage. variableIds holds a slot's variable id, with -1 marking a slot freed
     * by removal; next holds the slot of the following entry in id order, with -1 ending the list;
     * variableValues holds the coefficient.
     */
    private int[] variableIds = new int[ROW_SIZE];
    private int[] next = new int[ROW_SIZE];
    private float[] variableValues = new float[ROW_SIZE];
    /**
     * Slot of the entry with the smallest id, or -1 when the list is empty.
     */
    private int head = -1;
    /**
     * While needsClean is false, this is the highest slot handed out so far, so tail + 1 is the
     * next fresh slot; once the arrays have filled, it instead remembers the most recently freed
     * slot.
     */
    private int tail = -1;
    /**
     * Set once tail reaches the end of the arrays, switching slot allocation from appending at
     * tail + 1 to reusing freed slots.
     */
    private boolean needsClean = false;

    ArrayLinkedVariables(LinearRow row, VariableCache cache) {
        this.row = row;
        this.cache = cache;
    }

    /**
     * Unlinks the entry for variable and returns its coefficient, or 0 when it is not present;
     * usageCount drops by one, and the cached candidate is cleared if it is this variable.
     */
    @Override
    public final float removeVariable(SolverVariable variable, boolean reset) {
        if (candidate == variable) {
            candidate = null;
        }
        if (head == -1) {
            return 0;
        }
        int current = head;
        int counts = 0;
        int previous = -1;
        while (current != -1 && counts < size) {
            if (variableIds[current] == variable.id) {
                if (current == head) {
                    head = next[current];
                } else {
                    next[previous] = next[current];
                }

                if (reset) {
                    variable.removeFromRow(row);
                }

                variable.usageCount--;
                size--;
                // Marks the slot free so that the scan in add and setVariable can reuse it.
                variableIds[current] = -1;
                // After the arrays have filled, the freed slot becomes the first choice for the
                // next insertion.
                if (needsClean) {
                    tail = current;
                }

                // The coefficient is still in the slot, since only the id was overwritten.
                return variableValues[current];
            }
            previous = current;
            current = next[current];
            counts++;
        }

        return 0f;
    }

    /**
     * Adds value to variable's coefficient. It inserts a new entry in id order, or removes an
     * existing one whose sum falls within EPSILON of zero; a value below EPSILON in magnitude
     * changes nothing.
     */
    @Override
    public void add(SolverVariable variable, float value, boolean reset) {
        if (value > -EPSILON && value < EPSILON) {
            return;
        }

        // first take care of the head / tail
        if (head == -1) {
            // create tail and head here
            head = 0;
            // An empty list restarts at slot 0; after a clear, tail advances from -1 to 0 here.
            variableValues[0] = value;
            variableIds[0] = variable.id;
            next[0] = -1;

            variable.usageCount++;
            variable.addToRow(row);
            size++;
            if (!needsClean) {
                tail++;
                if (tail >= variableIds.length) {
                    needsClean = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int current = head;
        int counts = 0;
        int previous = -1;
        while (current != -1 && counts < size) {
            if (variableIds[current] == variable.id) {
                float newValue = variableValues[current] + value;
                // Example: an existing 0.5 plus -0.4996 gives 0.0004, which is snapped to 0, so
                // the entry is unlinked below.
                if (newValue > -EPSILON && newValue < EPSILON) {
                    newValue = 0;
                }
                variableValues[current] = newValue;
                if (newValue == 0) {
                    if (current == head) {
                        head = next[current];
                    } else {
                        next[previous] = next[current];
                    }

                    if (reset) {
                        variable.removeFromRow(row);
                    }

                    if (needsClean) {
                        tail = current;
                    }

                    variable.usageCount--;
                    size--;
                }
                return;
            }
            // Only nodes with smaller ids move previous, so after the walk it is the last node
            // that sorts before the new id. With ids 2, 5 and 9 and a new id 7, the entry is
            // linked after 5. The walk does not stop early, so it always covers the whole list.
            if (variableIds[current] < variable.id) {
                previous = current;
            }
            current = next[current];
            counts++;
        }

        // so now we have potentially new variable added
        // find a free slot, growing the arrays if none is left
        int index = tail + 1;
        // After the arrays have filled, the remembered tail slot is reused only if it is actually
        // free; otherwise index is pushed past the end so that the scan or growth below takes
        // over.
        if (needsClean) {
            if (variableIds[tail] != -1) {
                index = variableIds.length;
            } else {
                index = tail;
            }
        }
        // A free slot exists somewhere when size is below capacity, so the first slot marked -1 is
        // taken.
        if (index >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    index = i;
                    break;
                }
            }
        }
        // No free slot: capacity doubles and the new entry goes into the first new slot. Example:
        // with 8 slots all used, index becomes 8, ROW_SIZE becomes 16, and tail is set to 7 so the
        // increment below leaves it at 8.
        if (index >= variableIds.length) {
            index = variableIds.length;
            ROW_SIZE *= 2;
            needsClean = false;
            tail = index - 1;
            variableValues = Arrays.copyOf(variableValues, ROW_SIZE);
            variableIds = Arrays.copyOf(variableIds, ROW_SIZE);
            next = Arrays.copyOf(next, ROW_SIZE);
        }
        variableIds[index] = variable.id;
        variableValues[index] = value;

        // now append to previous or head
        if (previous != -1) {
            // Splicing after previous keeps id order; the else branch makes the entry the new head
            // when no existing id is smaller.
            next[index] = next[previous];
            next[previous] = index;
        } else {
            next[index] = head;
            head = index;
        }

        variable.usageCount++;
        variable.addToRow(row);

        size++;
        if (!needsClean) {
            tail++;
        }
        // Reaching the end of the arrays switches allocation to reusing freed slots.
        if (tail >= variableIds.length) {
            needsClean = true;
            tail = variableIds.length - 1;
        }

    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Calls removeFromRow for each listed variable still present in the cache, then empties the
     * list by resetting head, tail, needsClean and size; the arrays keep their contents and their
     * capacity.
     */
    @Override
    public final void clear() {
        int current = head;
        int counts = 0;
        while (current != -1 && counts < size) {
            SolverVariable variable = cache.variables[variableIds[current]];
            if (variable != null) {
                variable.removeFromRow(row);
            }
            current = next[current];
            counts++;
        }
        head = -1;
        tail = -1;
        needsClean = false;
        size = 0;
    }

    /**
     * Sets variable's coefficient to exactly value. Zero removes the entry with reset true, an
     * existing entry is overwritten without touching usageCount, and a missing one is inserted in
     * id order with the same slot allocation as add. Unlike add, there is no EPSILON test.
     */
    @Override
    public final void setVariable(SolverVariable variable, float value) {
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        // first take care of the head / tail
        if (head == -1) {
            // create tail and head here
            head = 0;
            variableValues[0] = value;
            variableIds[0] = variable.id;
            next[0] = -1;

            variable.usageCount++;
            variable.addToRow(row);
            size++;
            if (!needsClean) {
                tail++;
                if (tail >= variableIds.length) {
                    needsClean = true;
                    tail = variableIds.length - 1;
                }
            }
            return;
        }

        int current = head;
        int counts = 0;
        int previous = -1;
        while (current != -1 && counts < size) {
            if (variableIds[current] == variable.id) {
                variableValues[current] = value;
                return;
            }
            if (variableIds[current] < variable.id) {
                previous = current;
            }
            current = next[current];
            counts++;
        }

        // so now we have potentially new variable added
        // find a free slot, growing the arrays if none is left
        int index = tail + 1;
        if (needsClean) {
            if (variableIds[tail] != -1) {
                index = variableIds.length;
            } else {
                index = tail;
            }
        }
        if (index >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= variableIds.length) {
            index = variableIds.length;
            ROW_SIZE *= 2;
            needsClean = false;
            tail = index - 1;
            variableValues = Arrays.copyOf(variableValues, ROW_SIZE);
            variableIds = Arrays.copyOf(variableIds, ROW_SIZE);
            next = Arrays.copyOf(next, ROW_SIZE);
        }
        variableIds[index] = variable.id;
        variableValues[index] = value;

        // now append to previous or head
        if (previous != -1) {
            next[index] = next[previous];
            next[previous] = index;
        } else {
            next[index] = head;
            head = index;
        }

        variable.usageCount++;
        variable.addToRow(row);

        size++;
        if (!needsClean) {
            tail++;
        }
        // Unlike add, a full list also sets needsClean here, even when tail has not reached the
        // end.
        if (size >= variableIds.length) {
            needsClean = true;
        }
        if (tail >= variableIds.length) {
            needsClean = true;
            tail = variableIds.length - 1;
        }

    }

    /**
     * Returns the variable at list position index, counting from the smallest id, by walking from
     * head, or null when index is out of range; the cost grows with index.
     */
    @Override
    public SolverVariable getVariable(int index) {
        int counts = 0;
        int current = head;
        while (current != -1 && counts < size) {
            if (counts == index) {
                return cache.variables[variableIds[current]];
            }
            current = next[current];
            counts++;
        }
        return null;
    }

    /**
     * Negates every stored coefficient in place; order and membership do not change.
     */
    @Override
    public void invert() {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            variableValues[current] *= -1;
            current = next[current];
            count++;
        }
    }

    /**
     * Same walk as getVariable, returning the coefficient, or 0 when index is out of range.
     */
    @Override
    public float getValueAt(int index) {
        int counts = 0;
        int current = head;
        while (current != -1 && counts < size) {
            if (counts == index) {
                return variableValues[current];
            }
            current = next[current];
            counts++;
        }
        return 0;
    }

    /**
     * Linear search by id; an absent variable reads as 0, which matches how add never stores
     * near-zero coefficients.
     */
    @Override
    public final float getValueFor(SolverVariable variable) {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == variable.id) {
                return variableValues[current];
            }
            current = next[current];
            count++;
        }
        return 0;

    }

    /**
     * Replaces linearRow.variable with linearRow's variables scaled by its coefficient mv here.
     * Example: if this row holds x with 2 and linearRow for x holds y with 3, the result holds y
     * with 6 plus any earlier y coefficient. Returns mv; when the variable is absent, mv is 0, so
     * every add is a no-op.
     */
    @Override
    public float updateFromRow(LinearRow linearRow, boolean reset) {
        float mv = getValueFor(linearRow.variable);
        removeVariable(linearRow.variable, reset);
        LinearRow.RowVariables rowVariables = linearRow.variables;
        int count = rowVariables.size();
        for (int i = 0; i < count; i++) {
            SolverVariable solverVariable = rowVariables.getVariable(i);
            add(solverVariable, rowVariables.getValueFor(solverVariable) * mv, reset);
        }
        return mv;
    }

    /**
     * Same id search as getValueFor, answering only presence.
     */
    @Override
    public boolean hasVariable(SolverVariable variable) {
        int current = head;
        if (current == -1) {
            return false;
        }
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == variable.id) {
                return true;
            }
            current = next[current];
            count++;
        }
        return false;
    }

    /**
     * Divides every coefficient in place; no entry is removed, even if a result becomes tiny.
     */
    @Override
    public void divideByAmount(float value) {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            variableValues[current] /= value;
            current = next[current];
            count++;
        }
    }

    /**
     * Lists entries in id order as coefficient and variable pairs, each prefixed by an arrow.
     */
    @Override
    public String toString() {
        int current = head;
        String result = "";
        int count = 0;
        while (current != -1 && count < size) {
            result += " -> ";
            result += variableValues[current] + " : ";
            result += cache.variables[variableIds[current]];
            current = next[current];
            count++;
        }
        return result;
    }
}
