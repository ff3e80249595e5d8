package garremex.com.movistarsixseconds.model;

import java.io.Serializable;

/**
 * Interface for the Dar Radio API response models.
 * All model classes in this package implement this interface.
 *
 */
public interface DarModel extends Serializable {
}
