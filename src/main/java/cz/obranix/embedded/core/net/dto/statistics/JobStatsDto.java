/*
 * Describes one job for a statistics report, gathering identifiers, the account or accounts it is
 * charged to, cost centres, release options, timing and the print and scan counters. Only counters
 * is created up front; every other field is null until its setter runs. Getters return the stored
 * references, so arrays and nested objects handed out can be changed by the caller and the change
 * shows in this object.
 */
package cz.obranix.embedded.core.net.dto.statistics;

public class JobStatsDto {
    private AccountDto account;
    /**
     * Holds plain Integer ids, in addition to the single AccountDto in account; neither is filled
     * in from the other.
     */
    private Integer[] accounts;
    private String client;
    private Integer[] costCenters;
    /**
     * Created eagerly so callers can fill its prints and scans counters without setting it first.
     */
    private CountersDTO counters = new CountersDTO();
    /**
     * Start and end times are kept as strings, so no parsing or ordering check is made here.
     */
    private String endDate;
    private String externalId;
    private String id;
    private Integer myqId;
    private String name;
    private JobReleaseOptions options;
    private Integer projectId;
    private Integer size;
    private String startDate;
    private String type;

    public AccountDto getAccount() {
        return this.account;
    }

    public Integer[] getAccounts() {
        return this.accounts;
    }

    public String getClient() {
        return this.client;
    }

    public Integer[] getCostCenters() {
        return this.costCenters;
    }

    public CountersDTO getCounters() {
        return this.counters;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getExternalId() {
        return this.externalId;
    }

    public String getId() {
        return this.id;
    }

    public Integer getMyqId() {
        return this.myqId;
    }

    public String getName() {
        return this.name;
    }

    public JobReleaseOptions getOptions() {
        return this.options;
    }

    public Integer getProjectId() {
        return this.projectId;
    }

    public Integer getSize() {
        return this.size;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getType() {
        return this.type;
    }

    public void setAccount(AccountDto account) {
        this.account = account;
    }

    public void setAccounts(Integer[] accounts) {
        this.accounts = accounts;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setCostCenters(Integer[] costCenters) {
        this.costCenters = costCenters;
    }

    public void setCounters(CountersDTO counters) {
        this.counters = counters;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMyqId(Integer myqId) {
        this.myqId = myqId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(JobReleaseOptions options) {
        this.options = options;
    }

    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(String type) {
        this.type = type;
    }
}
