package cz.obranix.embedded.core.net.dto.rechargeproviders;

/**
 * Element of RechargeProvidersResponse; nothing reads its fields.
 */
public class ProviderDTO {
}
