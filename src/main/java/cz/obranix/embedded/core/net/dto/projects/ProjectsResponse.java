/*
 * Holds a page of projects together with a count reported beside them; nothing ties count to the
 * projects array length, and either stays unset until its setter runs.
 */
package cz.obranix.embedded.core.net.dto.projects;

public class ProjectsResponse
{
  private int count;
  private ProjectDTO[] projects;

  public int getCount()
  {
    return count;
  }

  public ProjectDTO[] getProjects()
  {
    return projects;
  }

  public void setCount(int count)
  {
    this.count = count;
  }

  public void setProjects(ProjectDTO[] projects)
  {
    this.projects = projects;
  }


}
