/*
 * Holds settings received from the server and brings them into shape for local use. normalize
 * replaces out-of-range values with defaults from Properties and drops invalid cluster addresses.
 * The store methods decode packed server values into fields: config bits into booleans and
 * configFlags, job filter bits into booleans, and a resolution code into jobsArchResolution.
 */
package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.net.NetUtils;

public class ServerInfo {

    private static final byte JARCH_RES_72_DPI = 0;
    private static final byte JARCH_RES_100_DPI = 1;
    private static final byte JARCH_RES_200_DPI = 2;
    private static final byte JARCH_RES_300_DPI = 3;
    
    public String url;
    public int smtpPort;
    public int sslPort;
    public int jobsArchRange;
    public int jobsArchFormat;
    public int jobsArchResolution;
    
    public int guiIdleTimeout;
    public String guiLangId;
    
    public byte[] clusterServer0;
    public byte[] clusterServer1;
    public byte[] clusterServer2;
    public byte[] clusterServer3;
    public byte[] clusterServer4;
    
    public boolean printAllAfterLogin;
    public boolean nfrLicense;
    public boolean validCertificate;
    public int version;
    public int login;
    public boolean localFollowMe;
    public boolean jobFilterColorOnBw;
    public boolean jobFilterBigOnSmall;
    /**
     * -1 marks a value not yet received. normalize replaces userStoreTimeout whenever it is below
     * 3600, so -1 falls back to the configured value.
     */
    public int doubleClickMap = -1;
    public int userStoreTimeout = -1;
    public int readyJobStoreTimeout = -1;
    public int printedJobStoreTimeout = -1;
    public int configFlags;
    public boolean serverCluster;
    
    public static final int CONFIG_MASK = 0x02000000;
    
    /* configuration flags */
    private static final int FLG_JOBS_ARCHIVING = 0x00080000;
    private static final int FLG_LOCAL_JOBS_ENCRYPTED = 0x00020000;
    private static final int FLG_LOCAL_SPOOLER = 0x00010000;
    private static final int FLG_OFFLINE_LOGIN = 0x00040000;
    private static final int FLG_LOCAL_FOLLOW_ME = 0x00200000;
    private static final int FLG_SERVER_CLUSTER = 0x00100000;
    private static final int FLG_PRINT_ALL_AFTER_LOGIN = 0x00400000;
    private static final int FLG_VALID_CERTIFICATE = 0x00000010;
    private static final int FLG_NFR_LICENSE = 0x00000020;
    
    private static final short JF_COLOR_ON_BW_DISABLED = 0x0001;
    private static final short JF_BIG_ON_SMALL_DISABLED = 0x0004;

    /**
     * Keeps these ranges: userStoreTimeout at least 3600, jobsArchRange 0 to 5 and jobsArchFormat
     * 0 or 1. Each cluster server address that fails the validity check becomes null, so an
     * unusable slot reads as null.
     */
    public void normalize(Properties cfg) {
        if(userStoreTimeout < 3600) userStoreTimeout = cfg.userStoreTimeout;
        if(jobsArchRange < 0 || 6 <= jobsArchRange) jobsArchRange = cfg.jobsArchRange;
        if(jobsArchFormat < 0 || 2 <= jobsArchFormat) jobsArchFormat = cfg.jobsArchFormat;
        if(!NetUtils.isValidHostAddr(clusterServer0, true)) clusterServer0 = null;
        if(!NetUtils.isValidHostAddr(clusterServer1, true)) clusterServer1 = null;
        if(!NetUtils.isValidHostAddr(clusterServer2, true)) clusterServer2 = null;
        if(!NetUtils.isValidHostAddr(clusterServer3, true)) clusterServer3 = null;
        if(!NetUtils.isValidHostAddr(clusterServer4, true)) clusterServer4 = null;
    }
    
    /**
     * Rebuilds configFlags from zero, so the archiving bit, mapped to CONFIG_MASK, is the only bit
     * it can hold. For example, 0x00080020 yields configFlags 0x02000000 and sets nfrLicense to
     * true.
     */
    public void storeConfigFlags(int flgs) {
        configFlags = 0;
        if((flgs & FLG_JOBS_ARCHIVING) != 0) configFlags |= 0x02000000;
        localFollowMe = (flgs & FLG_LOCAL_FOLLOW_ME) != 0;
        serverCluster = (flgs & FLG_SERVER_CLUSTER) != 0;
        printAllAfterLogin = (flgs & FLG_PRINT_ALL_AFTER_LOGIN) != 0;
        validCertificate = (flgs & FLG_VALID_CERTIFICATE) != 0;
        nfrLicense = (flgs & FLG_NFR_LICENSE) != 0;
    }
    
    /**
     * Bit 0x0001 sets jobFilterColorOnBw and bit 0x0004 sets jobFilterBigOnSmall; other bits are
     * ignored.
     */
    public void storeJobFilters(short filters) {
        jobFilterColorOnBw = (filters & JF_COLOR_ON_BW_DISABLED) != 0;
        jobFilterBigOnSmall = (filters & JF_BIG_ON_SMALL_DISABLED) != 0;
    }
    
    /**
     * Maps codes 0 to 3 onto 507, 501, 502 and 503; any other code falls back to 502, the same
     * value as code 2.
     */
    public void storeJobsArchResolution(byte resCode) {
        int val = 502;
        if(resCode == JARCH_RES_72_DPI) val = 507;
        else if(resCode == JARCH_RES_100_DPI) val = 501;
        else if(resCode == JARCH_RES_200_DPI) val = 502;
        else if(resCode == JARCH_RES_300_DPI) val = 503;
        jobsArchResolution = val;
    }
}
