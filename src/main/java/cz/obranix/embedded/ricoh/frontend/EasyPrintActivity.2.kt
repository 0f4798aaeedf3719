package cz.obranix.embedded.ricoh.frontend

/**
 * Top-level constants, shared by every file in this package.
 */
const val DIVIDER_SIZE = 10

const val PROJECT_CODE = "PROJECT_CODE"
