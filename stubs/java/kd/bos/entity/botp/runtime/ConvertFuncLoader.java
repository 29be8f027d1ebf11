// Stand-in for the platform: loads the functions the business clouds add to formulas; the example's clouds add none.
package kd.bos.entity.botp.runtime;

import kd.bos.entity.function.FunctionTypes;

public class ConvertFuncLoader {
    public static FunctionTypes loadBizCloudFuncTypes() {
        return new FunctionTypes();
    }
}
