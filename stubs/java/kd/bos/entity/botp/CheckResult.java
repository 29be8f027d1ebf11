// Stand-in for the platform: the result of checking convert rules: the errors found, each at its check point.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CheckResult {
    private final List<String> errors = new ArrayList<>();

    public boolean isPass() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }

    public void addError(CheckPoint point, String message) {
        errors.add(point.getDescription().isEmpty() ? message : point.getDescription() + ": " + message);
    }
}
