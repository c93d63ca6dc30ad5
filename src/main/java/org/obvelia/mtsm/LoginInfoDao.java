/*
 * Data-access class typed to MyCorpDate, adding nothing to its AbstractBaseDao base.
 */
package org.obvelia.mtsm;

import com.ixrera.mts.mobile.persistence.dao.AbstractBaseDao;
import com.ixrera.mts.mobile.persistence.model.MyCorpDate;

public class LoginInfoDao extends AbstractBaseDao<MyCorpDate>{

}
