-- MariaDB schema of the tables and columns that the services' SQL uses.
CREATE TABLE IF NOT EXISTS users (
    username VARCHAR(100) NOT NULL PRIMARY KEY,
    password VARCHAR(100) NOT NULL,
    enabled TINYINT NOT NULL DEFAULT 1,
    instructor INT NOT NULL DEFAULT 0,
    firstname VARCHAR(100),
    lastname VARCHAR(100),
    emailaddress VARCHAR(200),
    deleted VARCHAR(3) DEFAULT 'no'
);

-- the services insert every column, unset ones as NULL: such a row takes the column's default
CREATE TRIGGER IF NOT EXISTS users_defaults BEFORE INSERT ON users
    FOR EACH ROW SET NEW.deleted = COALESCE(NEW.deleted, 'no');

CREATE TABLE IF NOT EXISTS authorities (
    username VARCHAR(100) NOT NULL,
    authority VARCHAR(50) NOT NULL,
    UNIQUE KEY authorities_user (username, authority)
);

CREATE TABLE IF NOT EXISTS turnitin_classes (
    coursecode VARCHAR(20) NOT NULL PRIMARY KEY,
    description VARCHAR(255),
    startdate VARCHAR(50),
    duedate VARCHAR(50),
    emailaddress VARCHAR(200),
    auto_enroll INT,
    deleted VARCHAR(1)
);

CREATE TABLE IF NOT EXISTS turnitin_class_instructors (
    username VARCHAR(100) NOT NULL,
    coursecode VARCHAR(20) NOT NULL
);

CREATE TABLE IF NOT EXISTS turnitin_class_students (
    username VARCHAR(100) NOT NULL,
    coursecode VARCHAR(20) NOT NULL
);

CREATE TABLE IF NOT EXISTS turnitin_assignments (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    coursecode VARCHAR(20),
    submissionid VARCHAR(50),
    title VARCHAR(255),
    instructions TEXT,
    instructoremail VARCHAR(200),
    startdate VARCHAR(50),
    duedate VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS turnitin_autoenrolled_users (
    username VARCHAR(100) NOT NULL,
    coursecode VARCHAR(20) NOT NULL,
    auto_enroll INT
);

CREATE TABLE IF NOT EXISTS turnitin_uploaditems (
    id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    filename VARCHAR(255),
    filepath VARCHAR(500),
    usertype VARCHAR(20),
    date_uploaded TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TRIGGER IF NOT EXISTS turnitin_uploaditems_defaults BEFORE INSERT ON turnitin_uploaditems
    FOR EACH ROW SET NEW.date_uploaded = COALESCE(NEW.date_uploaded, CURRENT_TIMESTAMP);
