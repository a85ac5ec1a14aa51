/*
 * Holds the goal variables of a solver goal row in arrayTmp, ordered by id, with mNumGoals of them
 * in use. Each variable carries a 9-entry goalStrengthVector, compared from index 8 down, and an
 * inGoal flag that mirrors membership. initFromVariable and initFromRow fill the row through
 * insertRow and removeRow, which keep the id order and the flag in step. getPivotCandidate scans
 * the row for the variable whose vector compares lowest. mGoalCursor is one scratch holder reused
 * by every method, so calls must not overlap.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Goal row that keeps its variables sorted by id and picks a pivot
 * candidate by comparing the variables' strength vectors.
 */
public class PriorityGoalRow extends ArrayRow {

    public int tableSize = 128;
    /**
     * Entries 0 to mNumGoals-1 of arrayTmp are live; arrayId is scratch space for sorting.
     */
    public SolverVariable arrayTmp[] = new SolverVariable[128];
    public SolverVariable arrayId[] =  new SolverVariable[128];
    public int mNumGoals = 0;

    /**
     * Gives access to a variable's strength vector
     */
    public class GoalCursor implements Comparable{

        public SolverVariable variable;

        public GoalCursor(PriorityGoalRow row) {
        }

        @Override
        public String toString() {
            String result = "[ ";
            if (variable != null) {
                for (int i = 0; i < 9; i++) {
                    result += variable.goalStrengthVector[i] + " ";
                }
            }
            result += "] " + variable;
            return result;
        }

        @Override
        public int compareTo(Object o) {
            SolverVariable other = (SolverVariable) o;
            return variable.id - other.id;
        }
    }

    public GoalCursor mGoalCursor = new GoalCursor(this);

    /**
     * Create a new priority goal row
     */
    public PriorityGoalRow(Cache cache) {
        super(cache);
    }

    @Override
    public SolverVariable getPivotCandidate(LinearSystem system, boolean[] avoid) {
        // Skips variables flagged in avoid, which is indexed by id. The first pick must have a
        // negative value at its highest non-zero index. Later variables replace it only if they
        // are smaller at the highest index where the two differ, so the result also leads with a
        // negative entry. Equal vectors keep the earlier, lower-id variable, and the method
        // returns null when nothing qualifies.
        int position = -1;
        for (int i = 0; i < mNumGoals; i++) {
            SolverVariable candidate = arrayTmp[i];
            if (avoid[candidate.id]) {
                continue;
            }
            mGoalCursor.variable = candidate;
            boolean better = false;
            if (position == -1) {
                // the candidate qualifies if its highest non-zero strength is negative
                for (int strength = 8; strength >= 0; strength--) {
                    float value = mGoalCursor.variable.goalStrengthVector[strength];
                    if (value > 0) {
                        break;
                    }
                    if (value < 0) {
                        better = true;
                        break;
                    }
                }
            } else {
                // Example: current has 0 at index 8 and -1 at 7. A candidate with 0 at 8 and -3 at
                // 7 first differs at 7, is smaller there, and takes over. One with -1 at 7 ties
                // there and is compared at 6.
                SolverVariable current = arrayTmp[position];
                // the candidate qualifies if it is smaller at the highest strength where both differ
                for (int strength = 8; strength >= 0; strength--) {
                    float currentValue = current.goalStrengthVector[strength];
                    float value = mGoalCursor.variable.goalStrengthVector[strength];
                    if (value == currentValue) {
                        continue;
                    }
                    if (value < currentValue) {
                        better = true;
                    }
                    break;
                }
            }
            if (better) {
                position = i;
            }
        }
        if (position == -1) {
            return null;
        }
        return arrayTmp[position];
    }

    /**
     * Adds the variables of a row to this goal row, weighted by the strengths
     * of the row's pivot, then removes that pivot from this goal row.
     *
     * @param system
     * @param definition the row that will be made part of this goal row
     * @param removeDefinition not used
     */
    @Override
    public void initFromRow(LinearSystem system, ArrayRow definition, boolean removeDefinition) {
        SolverVariable goal = definition.pivot;
        // A definition with no pivot leaves this row untouched.
        if (goal == null) {
            return;
        }
        RowVariables variables = definition.variables;
        int currentSize = variables.size();
        for (int i = 0; i < currentSize; i++) {
            SolverVariable current = variables.getVariable(i);
            float value = variables.getValue(i);
            mGoalCursor.variable = current;
            boolean contains = mGoalCursor.variable.inGoal;
            boolean addedFromGoal = false;
            // Example: the pivot vector has 1 at index 2, value is -2, and the variable has 2 at
            // index 2 with zeros elsewhere. 2 + 1*(-2) = 0, every entry is now zero, so the
            // variable leaves the row.
            if (contains) {
                for (int j = 0; j < 9; j++) {
                    mGoalCursor.variable.goalStrengthVector[j] += goal.goalStrengthVector[j] * value;
                    // Magnitudes under 0.0001 snap to zero, so rounding leftovers do not keep a
                    // variable in the goal.
                    if (Math.abs(mGoalCursor.variable.goalStrengthVector[j]) < 0.0001f) {
                        mGoalCursor.variable.goalStrengthVector[j] = 0;
                    } else {
                        addedFromGoal = true;
                    }
                }
                if (!addedFromGoal) {
                    removeRow(mGoalCursor.variable);
                }
                // Variables already listed must not reach insertRow, which makes no duplicate
                // check.
                addedFromGoal = false;
            } else {
                // A variable not yet in the row takes the pivot's vector scaled by value, and it
                // is inserted even when every entry comes out zero.
                for (int j = 0; j < 9; j++) {
                    if (goal.goalStrengthVector[j] != 0) {
                        float currentGoal = goal.goalStrengthVector[j] * value;
                        if (Math.abs(currentGoal) < 0.0001f) {
                            currentGoal = 0;
                        }
                        mGoalCursor.variable.goalStrengthVector[j] = currentGoal;
                    } else {
                        mGoalCursor.variable.goalStrengthVector[j] = 0;
                    }
                }
                addedFromGoal = true;
            }
            if (addedFromGoal) {
                insertRow(current);
            }
            // Here, we need to keep the constant part
            constant += definition.constant * value;
        }
        // The pivot is removed last because its vector is read throughout the loop. If the pivot
        // is not listed, removeRow does nothing.
        removeRow(goal);
    }

    @Override
    public void initFromVariable(SolverVariable variable) {
        mGoalCursor.variable = variable;
        Arrays.fill(variable.goalStrengthVector, 0);
        // mGoalStrength must lie in 0 to 8, the vector's indexes.
        variable.goalStrengthVector[variable.mGoalStrength] = 1;
        insertRow(variable);
    }

    @Override
    public void clear() {
        // Only the count and the constant reset; variables keep their inGoal flags and vectors.
        mNumGoals = 0;
        constant = 0;
    }

    /**
     * Appends, then re-sorts only when the new id is below the previous last one. Example: ids 2,
     * 5, 9 plus 4 give 2, 5, 9, 4; since 9 > 4, the used part is sorted into 2, 4, 5, 9. Callers
     * check inGoal first.
     */
    public final void insertRow(SolverVariable variable) {
        if (mNumGoals + 1 > arrayTmp.length) {
            arrayTmp = Arrays.copyOf(arrayTmp, arrayTmp.length * 2);
            arrayId = Arrays.copyOf(arrayTmp, arrayTmp.length * 2);
        }
        arrayTmp[mNumGoals] = variable;
        mNumGoals++;
        if (mNumGoals > 1
            && arrayTmp[mNumGoals - 2].id > variable.id) {
            for (int i = 0; i < mNumGoals; i++) {
                arrayId[i] = arrayTmp[i];
            }
            Arrays.sort(arrayId, 0, mNumGoals, new Comparator<SolverVariable>() {
                @Override
                public int compare(SolverVariable first, SolverVariable second) {
                    return first.id - second.id;
                }
            });
            for (int i = 0; i < mNumGoals; i++) {
                arrayTmp[i] = arrayId[i];
            }
        }

        variable.inGoal = true;
        variable.addToGoal(this);
    }

    /**
     * Matches by reference and shifts later entries left, so the id order is kept. A variable that
     * is not present is ignored and its flag is unchanged.
     */
    public final void removeRow(SolverVariable variable) {
        for (int i = 0; i < mNumGoals; i++) {
            if (arrayTmp[i] == variable) {
                for (int j = i; j < mNumGoals - 1; j++) {
                    arrayTmp[j] = arrayTmp[j + 1];
                }
                mNumGoals--;
                variable.inGoal = false;
                return;
            }
        }
    }

    /**
     * Return true if there are no goal variables left.
     *
     * @return true if the row holds no goal variables
     */
    @Override
    public boolean isEmpty() {
        return mNumGoals == 0;
    }

    @Override
    public String toString() {
        String result = " goal -> (" + constant + ") : ";
        for (int i = 0; i < mNumGoals; i++) {
            mGoalCursor.variable = arrayTmp[i];
            result += mGoalCursor.toString() + " ";
        }
        return result;
    }

}
