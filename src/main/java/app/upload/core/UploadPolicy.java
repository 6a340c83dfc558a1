/*
 * Marker subtype of UploadRule that adds no methods, so policies share the rule contract.
 */
package app.upload.core;

public interface UploadPolicy extends UploadRule {

}
