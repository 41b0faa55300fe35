/*
 * Lets an object expose and replace an identifier of generic type ID.
 */
package fr.quavero.api.object;

public interface IdObject<ID>
{
	public ID getId();
	public void setId(ID id);
}
