/*
 * Declares an empty request type with no fields and no methods.
 */
package cz.obranix.embedded.core.net.dto.credit;

public class CreatePaymentRequest
{
}
