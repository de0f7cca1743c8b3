/*
 * Abstract Service base that only defines a zero flags constant.
 */
package app.update;

import android.app.Service;

public abstract class BaseService extends Service {
    public static final int DEFAULT_FLAGS = 0;
}
