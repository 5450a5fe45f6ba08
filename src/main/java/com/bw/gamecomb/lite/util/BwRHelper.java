package com.bw.gamecomb.lite.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * a util class for initializing of BwR class.
 */
public final class BwRHelper {

	/**
	 * initialize bwR.java for external project.
	 * 
	 * @param applicationContext
	 *            : as a parameter for get Resources.class and package name.
	 * @param bwRclass
	 *            : BwR.class.
	 * @throws Exception
	 * 
	 *             <p>
	 *             if exception caught when initializing bwR.java.
	 *             </p>
	 */
	public static void init(Context applicationContext, Class bwRclass) throws Exception {

        final Resources res = applicationContext.getResources();
        final String packageName = applicationContext.getPackageName();

        Class[] resTypeClasses = bwRclass.getDeclaredClasses();
        // The simple name of each nested class is used as the resource type, e.g. class drawable
        // gives type "drawable".
        for (Class resTypeClass : resTypeClasses) {

            final String resTypeName = resTypeClass.getSimpleName();
            Field[] fields =resTypeClass.getDeclaredFields();

            for (Field field : fields) {

                final String resName = field.getName();
                try {
                	// getIdentifier returns 0 for a name it cannot find, and that 0 is then stored
                	// in the field.
                	final int resId =  res.getIdentifier(resName, resTypeName, packageName);
                	// A null target works because the fields are static. A failure is logged and
                	// does not stop the remaining fields.
                	field.setInt(null, resId);
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        }

	}
}
