package crypto;

/**
 * Keys of the packet codec.
 */
public class KeyConfig {
    /** RSA public key of the server (X.509, Base64); wraps the session key of an encrypted packet. */
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjw+P8O7u5TnKkd+i8xlfltVV16K2llwZTSOGSC1pWvlc2YroYyY+mlN63VCIo2IR8Ilr8cMSULTzQl/Z8lniGaiF+WKz89pOr/kY6Nb4Lh6tLUnOfXDsjsxTIolNlXY3gUSbTe0wm5pweoE1EI5OpDS4E/YgqtCZ/RhV8TA0CrQLg/rgoJmdg8uJoUX36VFgMbl7EaGFRyZWjLVhtskNm2UHdFqMi3e2iY9Og3A4oLr+XUN9zaA0tYqXsurKjv0pkiUuKvg0erZGfYUAcn43xfgEmINEurJECudWNcEzyIuCvi1l0GgNcDlx6yh+Ge3V8bx7KOy5kdYiTtfx2Rq4mQIDAQAB";
}
