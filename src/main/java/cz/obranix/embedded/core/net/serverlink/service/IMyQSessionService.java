/*
 * Declares the v3 endpoints used during a user session: card registration, user profile edit,
 * local and remote print jobs with previews, options, download and cancel, projects, activity,
 * print-all data, education-pack accounts and cost centers, scan profiles, a remote file system
 * and data sets. Each endpoint is a path template on API_V3 or EDU_PACK with its verb, placed
 * beside the method that calls it. Brace placeholders match the method parameters. Several
 * templates carry their query string inline, so placeholders such as {query} or {filter} sit
 * inside it.
 */
package cz.obranix.embedded.core.net.serverlink.service;

import cz.obranix.embedded.core.net.dto.GetJobsResponse;
import cz.obranix.embedded.core.net.dto.RegisterCardRequest;
import cz.obranix.embedded.core.net.dto.edupack.AccountList;
import cz.obranix.embedded.core.net.dto.edupack.CostCenterList;
import cz.obranix.embedded.core.net.dto.printjobs.JobDownloadRequest;
import cz.obranix.embedded.core.net.dto.printjobs.JobPatchRequest;
import cz.obranix.embedded.core.net.dto.projects.ProjectPatch;
import cz.obranix.embedded.core.net.dto.projects.ProjectsResponse;
import cz.obranix.embedded.core.net.dto.remotestorage.FileSystemResponse;
import cz.obranix.embedded.core.net.dto.remotestorage.download.RemoteFilesRequest;
import cz.obranix.embedded.core.net.dto.remotestorage.download.RemoteFilesTaskId;
import cz.obranix.embedded.core.net.dto.scan.ScanProfileDTO;
import cz.obranix.embedded.core.net.dto.scan.ValidateScanProfileRequest;
import cz.obranix.embedded.core.net.dto.user.PrintAll;
import cz.obranix.embedded.core.net.dto.user.UserActivity;
import cz.obranix.embedded.core.net.http.HttpResponse;

import java.io.IOException;

import org.json.JSONObject;

public interface IMyQSessionService extends IMyQService {

    public static final String registerCardPath = API_V3 + "users/{userId}/cards";
    public static final String registerCardMethod = "POST";

    /**
     * getUserPath and updateUserPath hold the same string and differ only by verb. The session log
     * filter switches on updateUserPath, so its masking applies to any body logged under this
     * path.
     */
    public static final String getUserPath = API_V3 + "users/{userId}/edit";
    public static final String getUserMethod = "GET";

    public static final String updateUserPath = API_V3 + "users/{userId}/edit";
    public static final String updateUserMethod = "POST";

    /**
     * jobType is a String that fills {type} in the query, next to the numeric printerId.
     */
    public static final String getJobsPath = API_V3 + "jobs?printerId={printerId}&type={type}";
    public static final String getJobsMethod = "GET";

    /**
     * The query parameter name is itself a placeholder: with widthOrHeight "width" and value 300
     * the tail becomes &width=300. format=jpg and quality=high stay fixed.
     */
    public static final String getJobPreviewPath = API_V3 + "jobs/{id}/preview?format=jpg&page={page}&quality=high&{widthOrHeight}={widthOrHeightValue}";
    public static final String getJobPreviewMethod = "GET";

    public static final String getJobPropertiesPath = API_V3 + "jobs/{id}/releaseOptions?printerId={printerId}";
    public static final String getJobPropertiesMethod = "GET";

    /**
     * Updates go as a PATCH to the jobs collection. Deletion is a POST to the separate
     * /jobs/delete path.
     */
    public static final String updateJobsPath = API_V3 + "jobs";
    public static final String updateJobsMethod = "PATCH";

    public static final String deleteJobsPath = API_V3 + "jobs/delete";
    public static final String deleteJobsMethod = "POST";

    /**
     * Download and its cancel both take a JobDownloadRequest.
     */
    public static final String downloadPath = API_V3 + "jobs/download";
    public static final String downloadMethod = "POST";

    public static final String cancelDownloadPath = API_V3 + "jobs/download/cancel";
    public static final String cancelDownloadMethod = "POST";

    public static final String getRemoteJobsPath = API_V3 + "jobs/remote?printerId={printerId}";
    public static final String getRemoteJobsMethod = "GET";

    /**
     * downloadRemoteFiles returns a RemoteFilesTaskId, and cancelRemoteDownload takes that same
     * type.
     */
    public static final String downloadRemoteFilesPath = API_V3 + "jobs/remote/download";
    public static final String downloadRemoteFilesMethod = "POST";

    /**
     * The method takes no parameters, so nothing is placed in the path or passed as a body
     * argument.
     */
    public static final String jobsDiscoverPath = API_V3 + "jobs/discover";
    public static final String jobsDiscoverMethod = "POST";

    public static final String getProjectsPath = API_V3 + "projects";
    public static final String getProjectsMethod = "GET";

    /**
     * Three read variants on one collection: no filter, a {query} filter, and a filter with
     * {start} and {limit} paging.
     */
    public static final String getProjectsWithFilterPath = API_V3 + "projects?query={query}";
    public static final String getProjectsWithFilterMethod = "GET";

    public static final String getProjectsWithParamsPath = API_V3 + "projects?query={query}&start={start}&limit={limit}";
    public static final String getProjectsWithParamsMethod = "GET";

    /**
     * PATCH on the same path that getProjectsPath reads.
     */
    public static final String updateProjectsPath = API_V3 + "projects";
    public static final String updateProjectsMethod = "PATCH";

    public static final String cancelRemoteDownloadPath = API_V3 + "jobs/remote/cancel";
    public static final String cancelRemoteDownloadMethod = "POST";

    public static final String getUserActivityPath = API_V3 + "users/{userId}/activity";
    public static final String getUserActivityMethod = "GET";

    public static final String getPrintAllDataPath = API_V3 + "terminals/{terminalId}/printAll";
    public static final String getPrintAllDataMethod = "GET";

    /**
     * Account lookups sit under EDU_PACK, e.g. /edupack/api/accounts/{username}/my. The class
     * variant puts the int classId where "my" stands, and the all variant drops that segment.
     */
    public static final String getEduPackMyAccountsPath = EDU_PACK + "accounts/{username}/my";
    public static final String getEduPackMyAccountsMethod = "GET";

    public static final String getEduPackClassAccountsPath = EDU_PACK + "accounts/{username}/{classId}";
    public static final String getEduPackClassAccountsMethod = "GET";

    public static final String getEduPackAllAccountsPath = EDU_PACK + "accounts/{username}";
    public static final String getEduPackAllAccountsMethod = "GET";

    public static final String getEduPackCostCentersPath = EDU_PACK + "costCenters";
    public static final String getEduPackCostCentersMethod = "GET";

    /**
     * The session log filter matches this path to mask the private fields in the logged body.
     */
    public static final String validateScanProfilePath = API_V3 + "scanProfiles/{profileId}/validate";
    public static final String validateScanProfileMethod = "POST";

    public static final String getScanProfilePath = API_V3 + "scanProfiles/{profileId}";
    public static final String getScanProfileMethod = "GET";
    
    /**
     * getFileSystem passes onlyFolders as an int.
     */
    public static final String getFileSystemPath = API_V3 + "fileSystem/{filesStorageReference}?onlyFolders={onlyFolders}";
    public static final String getFileSystemMethod = "GET";
            
    /**
     * Same resource path as the listing, but with DELETE; deleteFile reports a boolean.
     */
    public static final String deleteFilePath = API_V3 + "fileSystem/{filesStorageReference}";
    public static final String deleteFileMethod = "DELETE";

    /**
     * count and offset are Strings here, unlike the int start and limit of the projects paging.
     */
    public static final String getDataSetsPath = API_V3 + "dataSets/{reference}?filter={filter}&count={count}&offset={offset}";
    public static final String getDataSetsMethod = "GET";
    
    //<editor-fold defaultstate="collapsed" desc="API CALLS">
    public boolean registerCard(int userId, RegisterCardRequest registerCardRequest) throws IOException;

    public JSONObject getUser(int userId) throws IOException;

    public void updateUser(int userId, JSONObject updateUserRequestJSON) throws IOException;
    
    public GetJobsResponse getJobs(int printerId, String jobType) throws IOException;

    /**
     * Returns the raw HttpResponse, since the path asks for format=jpg.
     */
    public HttpResponse getJobPreview(String jobId, Integer page, String widthOrHeight, Integer widthOrHeightValue) throws IOException;

    public JSONObject getJobProperties(String jobId, int printerId) throws IOException;

    public void updateJobs(JobPatchRequest jobPatchRequest) throws IOException;

    public void deleteJobs(int[] ids) throws IOException;

    public void download(JobDownloadRequest jobDownloadRequest) throws IOException;

    public void cancelDownload(JobDownloadRequest jobDownloadRequest) throws IOException;

    public GetJobsResponse getRemoteJobs(int printerId) throws IOException;

    public RemoteFilesTaskId downloadRemoteFiles(RemoteFilesRequest remoteFiles) throws IOException;

    public void jobsDiscover() throws IOException;

    public ProjectsResponse getProjects() throws IOException;

    public ProjectsResponse getProjectsWithFilter(String query) throws IOException;

    public ProjectsResponse getProjectsWithParams(String query, int start, int limit) throws IOException;

    public ProjectsResponse updateProjects(ProjectPatch[] projectPatchPayload) throws IOException;

    public void cancelRemoteDownload(RemoteFilesTaskId taskId) throws IOException;

    public UserActivity getUserActivity(int userId) throws IOException;
    
    public PrintAll getPrintAllData(String terminalId) throws IOException;
    
    public AccountList getEduPackMyAccounts(String username) throws IOException;
    
    public AccountList getEduPackClassAccounts(String username, int classId) throws IOException;

    public AccountList getEduPackAllAccounts(String username) throws IOException;
    
    public CostCenterList getEduPackCostCenters() throws IOException;

    public void validateScanProfile(int profileId, ValidateScanProfileRequest validateScanProfileRequest) throws IOException;
    
    public ScanProfileDTO getScanProfile(int profileId) throws IOException;
    
    public FileSystemResponse getFileSystem(String filesStorageReference, int onlyFolders) throws IOException;

    public boolean deleteFile(String filesStorageReference) throws IOException;

    public JSONObject getDataSets(String reference, String filter, String count, String offset) throws IOException;
    
    //</editor-fold>
}
