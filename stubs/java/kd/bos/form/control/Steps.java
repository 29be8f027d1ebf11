// Stand-in for the platform: a steps bar: the current step.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

public class Steps extends Control {
    private Map<String, Object> currentStep = new HashMap<>();

    public void setCurrentStep(Map<String, Object> currentStep) {
        this.currentStep = currentStep;
    }

    public Map<String, Object> getCurrentStep() {
        return currentStep;
    }
}
