-- Tables of the site's config store that the administration service reads.
CREATE TABLE IF NOT EXISTS token_config (
  shared_key TEXT NOT NULL
);
