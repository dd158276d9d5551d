package com.brilavan.core.common.router;

import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.tj.TJManager;

public class ManagerService {
    public static TjManagerService TjManagerServiceImp = TJManager.getInstance();
}
