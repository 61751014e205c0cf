/*
 * Base for the query builder's row controllers, holding the builder they report edits and
 * deletions to.
 */
package aer;

public class AerQueryBuilderComponent extends AerController {

    private AerQueryBuilder _querybuilder;

    void setQueryBuilder(AerQueryBuilder q) {
        _querybuilder = q;
    }

    AerQueryBuilder queryBuilder() {
        return _querybuilder;
    }
}
