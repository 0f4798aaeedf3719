/*
 * Collects what is needed for a multipart scan submission. The SubmitScan metadata is built once
 * from the scan profile and device details in the constructor, and part sources are then added one
 * by one or in bulk. getPartSources returns the live list, so parts added later are still
 * included.
 */
package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.net.dto.scan.SubmitScan;
import cz.obranix.embedded.core.net.http.file.MultiPartForm;
import cz.obranix.embedded.core.session.ScanProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.PartSource;

public class SubmitScanForm implements MultiPartForm {

	private final SubmitScan submitScan;

	private final List partSources = new ArrayList();

	public SubmitScanForm(ScanProfile scanProfile, int deviceId, String deviceName, Integer deviceGroupId) {
		this.submitScan = scanProfile.createSubmitScan(deviceId, deviceName, deviceGroupId);
	}

	public void addPartSource(PartSource partSource) {
		partSources.add(partSource);
	}
	
	public void addPartSources(Collection collection) {
		partSources.addAll(collection);
	}
	
	/** {@inheritDoc} */
	@Override
	public Object getMetadata() {
		return submitScan;
	}

	/** {@inheritDoc} */
	@Override
	public List getPartSources() {
		return partSources;
	}
}
