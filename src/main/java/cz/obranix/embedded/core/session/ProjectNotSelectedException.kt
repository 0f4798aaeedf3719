package cz.obranix.embedded.core.session

/**
 * [Exception] which is thrown when a project is required for an action but is not selected.
 */
class ProjectNotSelectedException : Exception("Project selection required!")
