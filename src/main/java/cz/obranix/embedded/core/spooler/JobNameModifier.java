/*
 * Builds a PJL line that renames a job to "L", the job id, the user id and the project id, joined
 * by underscores, then "|" and the cleaned job name. Example: job 12, user 5, project 3, name
 * Report "Q1" gives @PJL SET JOBNAME="L12_5_3|Report Q1" plus a newline.
 */
package cz.obranix.embedded.core.spooler;

public class JobNameModifier implements PjlModifier {
	
	private int userId;	
	
	public JobNameModifier(int userId) {
		this.userId = userId;
	}		
	
	public String getModifiedJobNamePjl(SiteJob job) {
		StringBuffer buff = new StringBuffer();
		
		buff.append("@PJL SET JOBNAME=\"L");
		buff.append(job.getId().toString());
		buff.append("_");
		buff.append(userId);
		buff.append("_");
		// Without a project the third field is empty, giving for example L12_5_|name.
		if (job.getProject() != null)
			buff.append(job.getProject().id);		
		buff.append("|");
		appendPjlString(buff, job.getName());
		buff.append("\"\n");				
		
		return buff.toString();
	}
	
	private static void appendPjlString(StringBuffer buff, String value) {
		if (value == null) {
			// StringBuffer appends the text "null" for a null string.
			buff.append(value);
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A double quote would end the quoted PJL value early, so it is dropped. Control
			// characters other than tab, and DEL, are dropped too.
			if (c == '"' || (c < ' ' && c != '\t') || c == 0x7f)
				continue;
			buff.append(c);
		}
	}
}
