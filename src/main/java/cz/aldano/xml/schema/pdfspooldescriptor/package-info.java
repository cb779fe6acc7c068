/**
 * Puts every element of this package in one namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://xml.vendor.example/schema/pdfspooldescriptor", elementFormDefault = XmlNsForm.QUALIFIED)
package cz.aldano.xml.schema.pdfspooldescriptor;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
