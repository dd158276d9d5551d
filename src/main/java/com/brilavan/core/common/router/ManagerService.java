/*
 * Static access points to the tracking service and to the no-login anti-addiction service. Both
 * are created when this class is first loaded.
 */
package com.brilavan.core.common.router;

import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.extensions.login.NoLoginAntiAddictionExtServiceImp;
import com.brilavan.tj.TJManager;

public class ManagerService {
    public static TjManagerService TjManagerServiceImp = TJManager.getInstance();
    public static NoLoginAntiAddictionExtService NoLoginAntiAddictionExtServiceImp = new NoLoginAntiAddictionExtServiceImp();
}
