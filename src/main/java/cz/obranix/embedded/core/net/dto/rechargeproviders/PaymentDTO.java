package cz.obranix.embedded.core.net.dto.rechargeproviders;

/**
 * Element of PaymentsResponse; nothing reads its fields.
 */
public class PaymentDTO {
}
